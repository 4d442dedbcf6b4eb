/*
 * Declares no properties, so Gson writes it as an empty JSON object.
 */
package app.liveness.model

class FaceMesh
