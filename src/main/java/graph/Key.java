package graph;

/**
 * A symbol of the graph: an interned key name with its row id in the symbols table.
 */
public class Key {
    private final long id;
    private final String name;

    Key(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
