// Stand-in for the analytics and ad SDK's AdBrixRm (the SDK and its servers can't be had here).
// Only the members NorrariaMainActivity calls. Each event call is kept in order in `events`
// (one line of text per call) instead of being sent, so a test can see what reached it.
package com.igaworks.v2.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdBrixRm {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public enum CommonSignUpChannel { ETC }

    public enum Currency { KR_KRW }

    public enum CommercePaymentMethod { MobilePayment }

    public enum AdBrixEventUploadCountInterval { MIN }

    public enum AdBrixEventUploadTimeInterval { MIN }

    /**
     * In the real SDK this sets how many queued events trigger an upload; this stub only appends
     * the line to events and uploads nothing, so the setting changes nothing.
     */
    public static void setEventUploadCountInterval(AdBrixEventUploadCountInterval interval) {
        events.add("setEventUploadCountInterval " + interval);
    }

    /**
     * As with the count interval, the real SDK's time-based upload is replaced by a recorded line
     * and has no effect.
     */
    public static void setEventUploadTimeInterval(AdBrixEventUploadTimeInterval interval) {
        events.add("setEventUploadTimeInterval " + interval);
    }

    /**
     * In the real SDK, login tags later events with the user id; this stub only records the call,
     * so later lines carry no user id.
     */
    public static void login(String userId) {
        events.add("login " + userId);
    }

    public static void logout() {
        events.add("logout");
    }

    public static class AttrModel {
        private final Map<String, String> attrs = new LinkedHashMap<>();

        public AttrModel setAttrs(String key, String value) {
            attrs.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return attrs.toString();
        }
    }

    public static class CommerceCategoriesModel {
        private String category;

        public CommerceCategoriesModel setCategory(String category) {
            this.category = category;
            return this;
        }

        @Override
        public String toString() {
            return category;
        }
    }

    public static class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;
        private AttrModel attrModel;

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        public CommerceProductModel setAttrModel(AttrModel attrModel) {
            this.attrModel = attrModel;
            return this;
        }

        @Override
        public String toString() {
            return productId + " " + productName + " price=" + price + " quantity=" + quantity + " discount=" + discount
                    + " " + currency + " " + category + " " + attrModel;
        }
    }

    public static class CommonProperties {
        public static class SignUp {
            private AttrModel attrModel;

            public SignUp setAttrModel(AttrModel attrModel) {
                this.attrModel = attrModel;
                return this;
            }
        }

        public static class Purchase {
            private AttrModel attrModel;

            public Purchase setAttrModel(AttrModel attrModel) {
                this.attrModel = attrModel;
                return this;
            }
        }
    }

    public static class Common {
        public static void signUp(CommonSignUpChannel channel, CommonProperties.SignUp properties) {
            events.add("signUp " + channel + " " + properties.attrModel);
        }

        public static void purchase(String orderId, List<CommerceProductModel> products, double discount,
                                    double deliveryCharge, CommercePaymentMethod method, CommonProperties.Purchase properties) {
            events.add("purchase " + orderId + " " + products + " discount=" + discount + " delivery=" + deliveryCharge
                    + " " + method + " " + properties.attrModel);
        }
    }
}
