/*
 * Parameter type whose only members are the annotations from Annotated.
 */
package app.reflect

interface KParameter : Annotated {
}
