/*
 * The two HTTP verbs the API clients pass to RestClient.Execute.
 */
package ru.drarinia.api;

public enum RequestMethod {
    GET,
    POST
}
