package com.galsaza.view.iotaccountcontrol.model.callback

/**
 * Values nest as state, then desired, and every level starts null until assigned.
 */
class VideoPlayControl {

    var state: StateBean? = null

    class StateBean {

        var desired: DesiredBean? = null

        class DesiredBean {


            /**
             * Both strings default to null, so readers must check them before use.
             */
            var origin: String? = null

            var playBack: String? = null
        }
    }
}
