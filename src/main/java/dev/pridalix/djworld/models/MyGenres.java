/*
 * Holds one MediaStore genre's id and name, fixed at construction.
 */
package dev.pridalix.djworld.models;

public class MyGenres {

    private long id;
    private String name;

    public MyGenres(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
