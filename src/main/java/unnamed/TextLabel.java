package unnamed;

/**
 * A soft-key label: the text Scene draws and the action it raises.
 */
public final class TextLabel
{
    public String text;
    public int command;

    public TextLabel(String text, int command)
    {
        set(text, command);
    }

    public final void set(String text, int command)
    {
        this.text = text;
        this.command = command;
    }
}
