/*
 * Tells Gson to skip a field only when it carries the Expose annotation (imported as Exclusion)
 * and that annotation turns off the direction given by serialize; classes are never skipped.
 */
package com.app.hero.model

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose as Exclusion

/**
 * Gson序列化策略
 * 基于@Exclusion注解控制字段是否参与序列化/反序列化
 */
internal class AnnotationExclusionStrategy(private val serialize: Boolean) : ExclusionStrategy {

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        val exclusion = f.getAnnotation(Exclusion::class.java)
        return when {
            // Fields without the annotation are always kept.
            exclusion == null -> false
            serialize && !exclusion.serialize -> true
            !serialize && !exclusion.deserialize -> true
            else -> false
        }
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
