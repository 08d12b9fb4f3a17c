package com.velrotor.reader.login

import com.velrotor.reader.base.authenticate.AuthenticationProvider

/**
 * The reader's standard sign-in.
 */
class StandardAuthenticationProvider : AuthenticationProvider
