// Stand-in RDES server (see RDESServer): the news engine's reading actions (news, categories, comments, user actions on news).
package stubserver;

public class NewsActions
{

	static void register()
	{
	}
}
