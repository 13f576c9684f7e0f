/*
 * Holds a nullable parameter code and its value, both defaulting to null.
 */
package vn.talritix.veltania.model

class PolicyModel {

    var parameterValue: String? = null
    var ParameterCode: String? = null
 }
