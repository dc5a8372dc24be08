/*
 * One selectable option. toString returns name, so a list or dialog that shows these objects
 * displays the name. degree_id and college_id are primitives and read 0 when unset.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

public class ObjectModel {
    private String id;
    private String name;
    private String text;
    private int degree_id;
    private int college_id;

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getText() { return text; }

    public int getDegree_id() { return degree_id; }

    public int getCollege_id() { return college_id; }

    @Override
    public String toString() { return name; }
}
