/*
 * Holds one company's id and name as XmlParser builds them from the server's list; toString gives
 * only the name, so a list or spinner of companies shows the names.
 */
package ru.drarinia.api;

public class Company {
    private int id;
    private String name;

    public Company(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
