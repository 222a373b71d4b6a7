package region

import common.Environment
import server.ServiceRegion

/** The service deployment that an environment talks to. */
object ServiceRegionResolver {
    /** The app as its users run it (the one environment there is) is served by production. */
    fun resolve(environment: Environment): ServiceRegion = ServiceRegion.Prod
}
