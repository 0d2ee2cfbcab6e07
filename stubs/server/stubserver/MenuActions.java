// Stand-in RDES server (see RDESServer): the settings, profile, FAQ and user-org actions.
package stubserver;

public class MenuActions
{

	static void register()
	{
	}
}
