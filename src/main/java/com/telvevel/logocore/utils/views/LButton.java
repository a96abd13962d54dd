package com.telvevel.logocore.utils.views;

import app.core2.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvevel.logocore.models.config.ConfigManager;

import app.context.StyleAttrs;
import text.TextAppearanceHelper;
import styling.ViewStyler;

/**
 * Button that shifts its content by the configured offsets while it is pressed, plays its
 * configured sound when released, and can widen the spacing between letters.
 */
public class LButton extends Button {
    private boolean paddingApplied = false;  //indica si ya se ha aplicado padding al ser presionado
    private boolean paddingEnabled = true;   // Permite habilitar o deshabilitar el padding
    private int[] paddingOffsets = {0, 0, 0, 0};  // Valores para izquierda, arriba, derecha, abajo
    private String actionName;
    private float letterScale = 0;
    private CharSequence text = "";
    private int[] savedPadding; // Guarda ell padding original
    private boolean detached = false; //indica si esta detached

    public LButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /* Previous overrides */

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The unspaced text is kept so that it can be spaced again, and a null value is accepted,
        // in which case applySpacedText does nothing.
        this.text = text;
        if(letterScale != 0){
            applySpacedText();
        } else
            super.setText(text, type);
    }

    private void applySpacedText() {
        if (text == null) return;

        // An attribute value of 0.25 gives each inserted space its normal width (1.0), and 0.5
        // gives twice that width.
        float scaleX = letterScale / 0.25f; //factor de espaciado
        StringBuilder spacedText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            spacedText.append(text.charAt(i));
            if (i < text.length() - 1) {
                //agregar espacio no separable (\u00A0)
                spacedText.append("\u00A0");
            }
        }

        SpannableString spannable = new SpannableString(spacedText.toString());
        if (spacedText.toString().length() > 1) {
            // save character scaling
            for (int i = 1; i < spacedText.toString().length(); i += 2) {
                spannable.setSpan(
                        new ScaleXSpan(scaleX),
                        i,
                        i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        super.setText(spannable, BufferType.SPANNABLE);
    }

    private void applyDefaultFont() {
        Typeface tf = getTypeface();

        if (tf == null)
            applyRegularFont();
        else {
            int style = tf.getStyle();

            if (style != Typeface.BOLD)
                applyRegularFont();
            else
                applyBoldFont();
        }
    }
    /**
     * Esta funacion dependiendo de si es visible o no, aplica el padding (o offset)
     */
    private void applyPressedPadding() {
        // While detached, neither savedPadding nor paddingApplied is updated, so a press begun
        // then shifts nothing.
        if (detached) return;
        /**guarda el padding original en el array int[], contiene 4 posiciones:
         * Posición 0: Izquierda (getPaddingLeft())
         * Posición 1: Arriba (getPaddingTop())
         * Posición 2: Derecha (getPaddingRight())
         * Posición 3: Abajo (getPaddingBottom())
         * {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()}
         * */
        savedPadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        // Opposite sides change by equal and opposite amounts, e.g. offsets left 4 and right 0 add
        // 4 on the left and subtract 4 on the right, so the content moves and the total padding
        // stays the same.
        if (paddingEnabled) {
            // desplaza el contenido segun los offsets, restando el offset del lado opuesto
            setPadding(
                    getPaddingLeft() + paddingOffsets[0] - paddingOffsets[2],  // Izquierda
                    getPaddingTop() + paddingOffsets[1] - paddingOffsets[3],   // Arriba
                    getPaddingRight() + paddingOffsets[2] - paddingOffsets[0], // Derecha
                    getPaddingBottom() + paddingOffsets[3] - paddingOffsets[1] // Abajo
            );
        }
        paddingApplied = true;
    }
    /**
     * restaura el padding a su estado original basado en los valores guardados
     */
    private void restorePadding() {
        if (savedPadding != null) {
            setPadding(savedPadding[0], savedPadding[1], savedPadding[2], savedPadding[3]);
        }
        paddingApplied = false;
    }


    /* On touch event overrides */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /** se verifica si la vista esta habilitada, y si el evento es un touch(0 touch, 1 releas)
         * si es 0 = touch: se aplica el padding una sola vez
         * si es 1 = relresar: restaura el padding a su estado original una sola vez */
        if (isEnabled()) {
            // paddingApplied guards against applying the shift twice when setPressed runs on the
            // same press.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !paddingApplied) {
                applyPressedPadding();
            } else if (event.getAction() == MotionEvent.ACTION_UP && paddingApplied) {
                restorePadding();

                // Plays click sound
                AppUtils.playSoundResource(getContext(), actionName);
            }
        }
        return super.onTouchEvent(event); //mantiene el comportamiento predeterminado para eventos no manejados
    }

    /* Others overrides */

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && !paddingApplied)
            applyPressedPadding();

        if (!pressed && paddingApplied)
            restorePadding();

        super.setPressed(pressed);
    }

    @Override
    public boolean performClick() {
        // This runs even when no press shift was applied, in which case it writes back the padding
        // saved from the last press.
        restorePadding();

        return super.performClick();
    }

    @Override
    public void setTextAppearance(int resid) {
        super.setTextAppearance(resid);
    }

    /* Lifecycle overrides */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
    }

    /** metodo que se llama, cuando la vista se adjunta a la ventana*/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow(); //llama al metodo onAttachedToWindow() original y luego lo esta sobrecargando para agregar lo siguiente
        this.detached = false;
    }

    /**
     * El método onVisibilityChanged() en Android se llama cuando el estado de visibilidad de una vista (es decir, su tipo de visibilidad en el contexto de su contenedor padre) cambia.
     * Este método recibe varios parámetros que proporcionan información sobre el cambio que se está produciendo.
     * **/
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility); //llama al metodo onVisibilityChanged() original y luego lo esta sobrecargando para agregar lo siguiente
        if (visibility == View.VISIBLE) {
            this.detached = false;
        } else {
            this.detached = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus); //llama al metodo onWindowFocusChanged() original y luego lo esta sobrecargando para agregar lo siguiente
        if (hasWindowFocus) {
            this.detached = false;
        } else {
            this.detached = true;
        }
    }

    /**
     * This is called from the constructor, before any attach, so the detached check does not skip
     * it there.
     */
    public void init(Context context, AttributeSet attrs) {
        // Does nothing if view is detached
        if (detached) return;

        // Apply styling attributes
        ViewStyler.of(this).apply(attrs);

        applyDefaultFont();
        //Si attrs no es null, se obtienen los atributos personalizados definidos en los archivos de recursos:
        if (attrs != null) {
            //se obtiene el atributo text:
            int[] attrsArray = new int[]{android.R.attr.text};
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);

            // Obtiene los atributos personalizados de StyleAttrs.viewAttrs
            TypedArray stylearray = context.obtainStyledAttributes(attrs, StyleAttrs.viewAttrs);
            try {
                paddingOffsets = new int[]{
                        stylearray.getDimensionPixelSize(StyleAttrs.viewAttrsOffsetLeft, 0),  // Izquierda
                        stylearray.getDimensionPixelSize(StyleAttrs.viewAttrsOffsetTop, 0),   // Arriba
                        stylearray.getDimensionPixelSize(StyleAttrs.viewAttrsOffsetRight, 0), // Derecha
                        stylearray.getDimensionPixelSize(StyleAttrs.viewAttrsOffsetBottom, 0) // Abajo
                };
                actionName = stylearray.getString(StyleAttrs.viewAttrsSound); //obtiene el string del sonido
                letterScale = stylearray.getFloat(StyleAttrs.viewAttrsTextScaleX, 0);  //obtiene la escala del texto

                // Read here because the text set during super construction came before letterScale
                // was known, and it is spaced again below.
                text = array.getText(0);
            } finally {
                stylearray.recycle();
                array.recycle();
            }
            if(letterScale != 0){
                applySpacedText();
            }
        }
    }

    private void applyBoldFont() {
        if (detached) return;

        // The bold font is applied only when the current typeface is exactly BOLD. A missing or
        // empty font name leaves the typeface unchanged.
        if (ConfigManager.getInstance().getFontBold() != null && !ConfigManager.getInstance().getFontBold().isEmpty()) {
            this.setTypeface(
                    FontCache.loadTypeface(ConfigManager.getInstance().getFontBold(), getContext()));
        }
    }

    private void applyRegularFont() {
        if (detached) return;

        if (ConfigManager.getInstance().getFont() != null && !ConfigManager.getInstance().getFont().isEmpty()) {
            // When the asset cannot be loaded, FontCache returns null and the typeface is set to
            // null.
            this.setTypeface(
                    FontCache.loadTypeface(ConfigManager.getInstance().getFont(), getContext()));
        }
    }

    public void applyTextAppearance(int styleResId) {
        TextAppearanceHelper.applyButtonAppearance(this, styleResId);
    }
}
