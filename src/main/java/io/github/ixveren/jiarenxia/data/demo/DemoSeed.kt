package io.github.ixveren.jiarenxia.data.demo

/**
 * 演示数据种子。
 */
interface DemoSeed {
    /**
     * 仅当本地无数据时灌入演示包。返回是否实际灌入。
     * @param role 演示角色（默认 "bride"）。
     */
    suspend fun seedIfEmpty(role: String = "bride"): Boolean

    /**
     * 清空并重演演示数据。返回是否实际执行。
     * @param role 演示角色（默认 "bride"）。
     */
    suspend fun resetDemo(role: String = "bride"): Boolean

    /** 当前演示身份的显示名。 */
    fun displayName(): String

    /** 指定角色的显示名。 */
    fun displayNameFor(role: String): String

    /** 指定角色的演示包资源名。 */
    fun assetFor(role: String): String
}
