/*
 * Exposes R.id.shared as the constant sharedLayoutId.
 */
package app.res;

import app.context.R;

public abstract class ResourceIds {

    public static final int sharedLayoutId = R.id.shared;
}
