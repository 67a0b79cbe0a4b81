package com.brilerel.robot.entity;

/**
 * A robot model ProductUtil knows: id, cloud product key, name, picture and its map screen.
 */
public class Product {

    private int id;
    private String key;
    private String name;
    private int image;
    private Class navClass;

    public Product(int id, String key, String name, int image, Class navClass) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.image = image;
        this.navClass = navClass;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public Class getNavClass() {
        return navClass;
    }
}
