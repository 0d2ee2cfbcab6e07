// Stand-in RDES server (see RDESServer): one server action, e.g.
// com.rdes.service.rdm.RDMessageHandler#anonymousLogin.
package stubserver;

import java.util.List;

/**
 * Does the work of one action. Returns the messages of the reply, in order. When none of them is
 * the "&lt;action&gt;:response" message, the server puts Msg.replyTo(request) first; on that
 * message it fills in errorCode "0" unless the action set one. Follow-ups for later go through
 * RDESServer.push.
 */
public interface Action
{
	List<Msg> handle(Msg request, Session session) throws Exception;
}
