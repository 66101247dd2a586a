import java.awt.Choice;

/**
 * The history choice of a command window; only the Choice API is used.
 */
public class DeferredChoice extends Choice {
}
