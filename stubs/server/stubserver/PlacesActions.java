// Stand-in RDES server (see RDESServer): the Places and Geocoding web answers, and location updates.
package stubserver;

public class PlacesActions
{

	static void register()
	{
	}
}
