// Stand-in RDES server (see RDESServer): the comment, report and add-details actions on news.
package stubserver;

public class CommentActions
{

	static void register()
	{
	}
}
