/*
 * Mutable record of one purchase, exposed through the Purchases.PurchaseData interface; the fields
 * are public, so the getters return whatever was last assigned.
 */
package purchase;

import app.notify.Purchases;

public class PurchaseDetails implements Purchases.PurchaseData
{
    public double price;
    public String orderId, sku, token;
    public boolean autoRenewing;

    /**
     * Arguments come in price, sku, orderId, token order, which differs from the field declaration
     * order; swapping the two middle strings still compiles.
     */
    public PurchaseDetails(double price, String sku, String orderId, String token, boolean autoRenewing)
    {
        this.price = price;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId()
    {
        return this.orderId;
    }

    public String getToken()
    {
        return this.token;
    }

    public double getPrice()
    {
        return price;
    }

    public String getSku()
    {
        return sku;
    }

    public boolean isAutoRenewing()
    {
        return autoRenewing;
    }
}
