package subscriptions;

import app.billing.SubscriptionProducts;
import dagger.internal.Factory;

/**
 * Builds the billing product list (SubscriptionProducts) for the component; it takes no
 * dependencies, so one shared instance of the factory serves every caller.
 */
public final class SubscriptionProductsFactory implements Factory<SubscriptionProducts> {

    @Override
    public SubscriptionProducts get() {
        return new SubscriptionProducts();
    }

    public static final class InstanceHolder {
        public static final SubscriptionProductsFactory INSTANCE = new SubscriptionProductsFactory();
    }
}
