package app.res;

public abstract class ResourceIds {

    public static final int sharedLayoutId = R.id.shared;
}
