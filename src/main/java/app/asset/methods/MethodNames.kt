/*
 * Exposes a fixed array of four method-name strings through getMethodNames.
 */
package app.asset.methods

class MethodNames {

    companion object {
        private val methodNames = arrayOf("fetchPathProperties", "getAssetPathList", "getAssetListPaged", "getAssetListRange")
        fun getMethodNames() = methodNames
    }
}
