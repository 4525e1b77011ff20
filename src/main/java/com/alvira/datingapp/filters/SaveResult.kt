/*
 * Outcome of a save: it failed, updated an existing entry, or inserted one.
 */
package com.alvira.datingapp.filters

enum class SaveResult {

	FAILED,
	UPDATED,
	INSERTED,

}
