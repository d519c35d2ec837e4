/*
 * A concrete LogBase; creating one also makes it the shared logger.
 */
package com.evlalio.android;

import com.evlalio.core.LogBase;

public final class AndroidLogger
	extends LogBase
{ }
