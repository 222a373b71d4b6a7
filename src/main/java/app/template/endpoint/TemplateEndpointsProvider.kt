/*
 * Supplies the TemplateEndpoints instance used to pick template service URLs.
 */
package app.template.endpoint

interface TemplateEndpointsProvider {

    fun getEndpoints(): TemplateEndpoints
}
