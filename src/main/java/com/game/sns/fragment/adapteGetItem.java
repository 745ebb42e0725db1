/*
 * Declares an empty package-private interface with no members.
 */
package com.game.sns.fragment;

interface adapteGetItem {}
