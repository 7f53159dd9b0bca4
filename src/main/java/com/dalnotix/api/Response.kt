/*
 * Generic reply envelope with metadata in Info, an outcome in Status and a typed payload in
 * result, all null until assigned. @JvmField exposes the fields to Java as plain fields. The outer
 * toString nests the Info and Status strings, so one line shows the whole reply.
 */
package com.dalnotix.api

open class Response<T> {
    @JvmField
    var info: Info? = null
    @JvmField
    var status: Status? = null
    @JvmField
    var result: T? = null

    override fun toString(): String {
        // A null part prints as the word null, so a fresh instance gives "info=null, status=null,
        // result=null".
        return ("info=" + this.info + ", " + "status=" + this.status + ", " + "result=" + this.result)
    }

    class Info {
        class Paging {
            @JvmField
            var count: Int = 0
            @JvmField
            var moreResults: Boolean = false
            @JvmField
            var pageStart: String? = null
            @JvmField
            var pageNext: String? = null
            @JvmField
            var totalCount: Int = 0

            /**
             * Every field ends with ", ", so the string carries a trailing separator; Info's
             * toString follows the same pattern.
             */
            override fun toString(): String {
                return ("count=" + this.count + ", " +
                        "moreResults=" + this.moreResults + ", " +
                        "pageStart=" + this.pageStart + ", " +
                        "pageNext=" + this.pageNext + ", " +
                        "totalCount=" + this.totalCount + ", ")
            }
        }

        @JvmField
        var userId: String? = null
        /** The error code that an error answer carries. */
        @JvmField
        var code: String? = null
        @JvmField
        var accessToken: String? = null
        var suggestedPollInterval: Double = 0.toDouble()
        @JvmField
        var paging: Paging? = null
        @JvmField
        var deviceCount: Int = 0
        @JvmField
        var canDeregisterAll: Boolean = false

        /**
         * Only the poll interval, paging, device count and deregister flag appear; userId, code
         * and accessToken are left out of the string.
         */
        override fun toString(): String {
            return ("suggestedPollInterval=" + this.suggestedPollInterval + ", " + "paging=" + this.paging + ", " + "deviceCount=" + this.deviceCount + ", " + "canDeregisterAll=" + this.canDeregisterAll + ", ")
        }

    }

    class Status {
        @JvmField
        var statusCode: String? = null
        @JvmField
        var statusMsg: String? = null
        @JvmField
        var statusDetails: HashMap<String, Any>? = null

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("statusCode=")
            builder.append(this.statusCode)
            builder.append(", ")
            builder.append("statusMsg=")
            builder.append(this.statusMsg)

            // A null map and an empty map both print as statusDetails=null, so code E1, message
            // bad and no details give "statusCode=E1, statusMsg=bad, statusDetails=null".
            if (this.statusDetails != null && !this.statusDetails!!.isEmpty()) {
                builder.append(", statusDetails={")
                for (key in this.statusDetails!!.keys) {
                    val value = this.statusDetails!!.get(key)
                    builder.append(", ")
                    builder.append(key)
                    builder.append("=")
                    // A null entry value is appended as null.
                    builder.append(value?.toString() ?: value)
                }
                builder.append("}")
            } else {
                builder.append(", statusDetails=null")
            }
            return builder.toString()
        }
    }

    class DeviceLimitExceededResponse {
        @JvmField
        var info: HashMap<String, Any>? = null
    }
}
