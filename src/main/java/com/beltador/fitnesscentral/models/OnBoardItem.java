package com.beltador.fitnesscentral.models;

/**
 * One onboarding page: a drawable resource id, a title and a message.
 */
public class OnBoardItem {

    private int image;
    private String title;
    private String msg;

    public OnBoardItem(int image, String title, String msg) {
        this.image = image;
        this.title = title;
        this.msg = msg;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
