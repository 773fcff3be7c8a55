package dream;

/**
 * Type of the listener that screens and widgets hand to each other; it declares no calls.
 */
public interface GameListener
{
}
