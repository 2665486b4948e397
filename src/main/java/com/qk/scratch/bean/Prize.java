package com.qk.scratch.bean;

/**
 * The prize of a rewardType 1 card: level 1 is the diamond prize, other levels pay quantity
 * coins. image is an optional icon URL.
 */
public class Prize {

    private int quantity;
    private String image;
    private int level;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
