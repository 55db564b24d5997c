/*
 * Holds the target entity class and the entity parsed from a response body.
 */
package com.wellara.core.network.model;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.quavatro.ingkee.json.Jsons;

import org.json.JSONObject;

public class BaseResponse<E> {

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Class<E> getType() {
        return mEntityClass;
    }

    private Class<E> mEntityClass;

    public BaseResponse(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    public E resultEntity;

    public E getResultEntity() {
        return resultEntity;
    }

    @Deprecated
    public boolean parserBody(String body, JSONObject replyObject) {
        return parserBody(body);
    }

    /**
     * Parses the body with Jsons into the stored class and keeps the result in resultEntity. It
     * returns false when parsing yields null, which also overwrites any earlier entity.
     */
    public boolean parserBody(String body) {
        //使用Jsons解析结果实体
        resultEntity = Jsons.parseJson(body, mEntityClass);
        return resultEntity != null;
    }
}
