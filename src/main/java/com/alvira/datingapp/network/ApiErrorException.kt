/*
 * Carries the integer codes from a response's "e" array, which BaseParser.parseResponse throws it
 * with.
 */
package com.alvira.datingapp.network

class ApiErrorException(val errorCodes: List<Int>) : Exception("Backend sent an error! $errorCodes")
