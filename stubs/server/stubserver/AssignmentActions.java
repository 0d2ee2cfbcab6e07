// Stand-in RDES server (see RDESServer): the assignment and checklist actions.
package stubserver;

public class AssignmentActions
{

	static void register()
	{
	}
}
