package com.velrilio.sdk.models;

/** Stand-in for the price that a client-bidding adapter reports to the mediation ad SDK. */
public class BidPrice {

    private final String price;

    public BidPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "BidPrice{" + price + "}";
    }
}
