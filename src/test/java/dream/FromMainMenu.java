package dream;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests whose cases each start and end at the main menu of one phone.
 */
public abstract class FromMainMenu
{
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		Phone.toMainMenu();
	}

	@After
	public void back() throws Exception
	{
		Phone.backToMainMenu();
	}
}
