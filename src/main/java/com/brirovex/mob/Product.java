package com.brirovex.mob;

import org.json.JSONObject;

/**
 * One cart line: the item's id, description and unit price, the quantity ordered and the item's
 * JSON record from the wholesale's item list.
 */
public class Product {
    private final String itemId;
    private final String description;
    private final double price;
    private int quantity;
    private final JSONObject itemModel;

    public Product(String itemId, String description, double price, int quantity, JSONObject itemModel) {
        this.itemId = itemId;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.itemModel = itemModel;
    }

    public String getItemId() {
        return itemId;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public JSONObject getItemModel() {
        return itemModel;
    }
}
