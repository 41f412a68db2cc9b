/*
 * JFace input validator that rejects any title already used as a key in the history's messages
 * map. A null result means the title is accepted.
 */
package ishell;

import org.eclipse.jface.dialogs.IInputValidator;

public final class TitleValidator implements IInputValidator
{
	// Fields
	private MessageHistory dialog;
	
	// Methods/Constructors
	public TitleValidator(MessageHistory dialog)
	{
		this.dialog = dialog;
	}
	
	public final String isValid(String text)
	{
		if(this.dialog.messages.containsKey(text))
			return "A message with this title already exists.";
		else
			return null;
	}
}
