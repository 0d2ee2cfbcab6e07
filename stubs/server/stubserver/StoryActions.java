// Stand-in RDES server (see RDESServer): the reporter's story actions (feeds, tags, payments).
package stubserver;

public class StoryActions
{

	static void register()
	{
	}
}
