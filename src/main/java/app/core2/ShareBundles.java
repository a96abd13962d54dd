/*
 * Builds an Android Bundle of share text and images for a logo. It fills the placeholders of
 * localized templates from the logo's pack and category. The name, description, messenger text and
 * picture URLs are returned under fixed keys.
 */
package app.core2;

import android.os.Bundle;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;

import app.context.SecondaryResourceIds;

public abstract class ShareBundles {


    public static Bundle buildShareBundle(Logo logo) {
        Pack pack = Game.packs.getPack(logo.getPid());
        String category = Game.cat_types.getNameById(logo.getCid());

        // A missing category or pack is replaced by an empty string rather than causing a failure.
        String name = Strings.getString(SecondaryResourceIds.share_name).replace("[object_lower]", Strings.getString(SecondaryResourceIds.object_name)).replace("[category]", category != null ? category : "");
        // E.g. a template such as "[object] from [pack] #[num]", with object name "Logo", pack
        // promotion name "Cars" and order 5, becomes "Logo from Cars #5".
        String description = Strings.getString(SecondaryResourceIds.share_description).replace("[object]", Strings.getString(SecondaryResourceIds.object_name)).replace("[pack]", pack != null ? pack.getPromotionName() : "").replace("[num]", "" + logo.getOrder());

        String linkName = Strings.getString(SecondaryResourceIds.share_link_text);
        String messengerText = Strings.getString(SecondaryResourceIds.share_messenger_text);

        Bundle buBundle = new Bundle();
        buBundle.putString("name", name);
        // The same description gets the link text appended for general shares and the messenger
        // text appended for the messenger_message key.
        buBundle.putString("description", description + " - " + linkName);
        buBundle.putString("messenger_message", description + " - " + messengerText);

        buBundle.putString("picture", logo.getShareImageUrl(false));
        buBundle.putString("thumbnail", logo.getShareImageUrl(true));

        return buBundle;
    }

}
