/*
 * Base dialog holding a LogoViewHolder that the caller sets through setViewHolder.
 */
package app.dialogs;

import adapters.LogoViewHolder;

public class LogoHolderDialog extends BaseDialog {
    protected LogoViewHolder viewHolder;

    public void setViewHolder(LogoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
