package graph;

/**
 * A transaction on a {@link GraphDatabase}: {@link #run} makes the changes through the editor, then
 * {@link #onSuccess()} or {@link #onFailure(Exception)} reports how the transaction ended.
 */
public abstract class GraphListener {

    public abstract void run(GraphDatabase db, GraphDatabase.Editor editor) throws Exception;

    public void onSuccess() {
    }

    public void onFailure(Exception exception) {
    }

    /** Called by a subclass once its transaction has succeeded. */
    public void onComplete() {
    }

    /** Called by a subclass once its transaction has failed. */
    public void onError(Exception exception) {
    }
}
