/*
 * Widget contract for a Scene: owner, selection flag, two soft-key labels and the title used for
 * lookup.
 */
package unnamed;

public interface Selectable extends Drawable
{
    public void setOwner(Scene owner);

    public void setSelected(boolean selected);

    public boolean isSelected();

    public TextLabel getPrimaryLabel();

    public TextLabel getSecondaryLabel();

    public String getTitle();
}
