/*
 * Public fields hold a reply's success flag, a Boolean that can be null, plus UPDD and count.
 */
package com.jalberen.darban.models;

public class UpdateResponce {
    public Boolean success;
    public int UPDD;
    public int count;
}
