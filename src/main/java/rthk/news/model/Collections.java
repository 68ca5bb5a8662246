/*
 * Holds a category id and its name, set once in the constructor and only read afterwards; toString
 * prints both values in quotes.
 */
package rthk.news.model;

public class Collections {
    private String cat_id,name;

    public Collections(String cat_id, String name) {
        this.cat_id = cat_id;
        this.name = name;
    }



    public String getCat_id() {
        return cat_id;
    }



    public String getName() {
        return name;
    }



    @Override
    public String toString() {
        return "Collections{" +
                "cat_id='" + cat_id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
