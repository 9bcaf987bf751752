package com.renbevia.smartplus.api

import co.welvevio.thincloud.tcsdk.thincloud.APISpec
import com.renbevia.smartplus.utils.Config

object ApiFactory {
    private var api: APICalls? = null

    /**
     * Make sure to run this early in your application - before requests.
     *
     * @param config The Config that defines the environment
     * @param apiSpec The apiSpec you wish to use for this application
     */
    fun makeInstance(config: Config, apiSpec: APISpec) {
        api = APICalls(config, apiSpec)
    }

    fun getInstance(): IApiConnector {
        return api!!
    }
}
