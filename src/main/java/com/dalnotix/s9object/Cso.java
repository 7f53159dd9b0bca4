/*
 * Holds a synced client-side object and builds the POST /csos body from it.
 */
package com.dalnotix.s9object;

/** A client-side object (favorite, reading state...) synced with /csos. */
public class Cso {
    public String s9id;
    public String objectId;
    public String subObjectId;
    public String rootId;
    public String csoType;
    /**
     * Defaults to true, so a new object is active until cleared.
     */
    public boolean active = true;
    public java.util.Map data;
    public double clientUpdateDate;
    public double createdAt;
    public double updatedAt;
    public String env;

    /** Body of POST /csos. */
    public static class CreateOrUpdateParam {
        public String objectId;
        public String subObjectId;
        public String rootId;
        public String csoType;
        public boolean active;
        public java.util.Map data;
        public double clientUpdateDate;
        public String env;

        /**
         * Copies every field except s9id, createdAt and updatedAt; data is the same Map reference,
         * so later changes to the Cso's map show in the body.
         */
        public CreateOrUpdateParam(Cso cso) {
            objectId = cso.objectId;
            subObjectId = cso.subObjectId;
            rootId = cso.rootId;
            csoType = cso.csoType;
            active = cso.active;
            data = cso.data;
            clientUpdateDate = cso.clientUpdateDate;
            env = cso.env;
        }
    }
}
