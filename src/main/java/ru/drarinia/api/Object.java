/*
 * Holds a monitored object's id, name, number, label and description, set by the full constructor
 * or left at defaults by the empty one. Inside this package the simple name Object means this
 * class and not java.lang.Object.
 */
package ru.drarinia.api;

public class Object {
    private int id;
    private String name;
    private String number;
    private String label;
    private String description;

    public Object() {
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Object(int id, String name, String number, String label, String description) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.label = label;
        this.description = description;
    }

    /**
     * A name Truck with number A1 gives "Truck (A1)"; a null or empty number gives the name alone.
     */
    public String toString() {
        String result = name;
        if (number != null && !number.isEmpty())
            result += (" (" + number + ")");
        return result;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }
}
