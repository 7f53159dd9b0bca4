package selection;

/**
 * An action the reader host keeps to undo what a reader view started, such as a full-screen
 * video: the host performs it when the user goes back.
 */
public interface SelectionAction {
    void perform();
}
