/*
 * Chooses the template service base URL for an account by resolving its environment to a
 * ServiceRegion, and reports whether that region is a staging one. Both methods resolve the region
 * again on every call. A region with no branch of its own falls to else: the shared production
 * host in getServiceUrl, and false in isStage.
 */
package app.template.endpoint

import com.evernote.client.Account
import region.ServiceRegionResolver
import server.ServiceRegion

class TemplateEndpoints(private val account: Account) {

    /**
     * Prod, ProdChina and any region without its own branch share one host. The stage branches
     * differ only in the numbered stage host: StageCN0 uses the number 1, and each later region
     * adds one.
     */
    fun getServiceUrl() = when (ServiceRegionResolver.resolve(account.environment)) {
        ServiceRegion.Prod -> "https://cn-template.svc.app.notes-cn.example"
        ServiceRegion.ProdCN -> "https://templates.svc.www.notes.example"
        ServiceRegion.ProdChina -> "https://cn-template.svc.app.notes-cn.example"
        ServiceRegion.StageCN -> "https://stage.notes-cn.example/third/template"
        ServiceRegion.StageCN0 -> "https://stage-1.notes-cn.example/third/template"
        ServiceRegion.StageCN1 -> "https://stage-2.notes-cn.example/third/template"
        ServiceRegion.StageCN2 -> "https://stage-3.notes-cn.example/third/template"
        ServiceRegion.StageCN3 -> "https://stage-4.notes-cn.example/third/template"
        ServiceRegion.StageCN4 -> "https://stage-5.notes-cn.example/third/template"
        ServiceRegion.StageCN5 -> "https://stage-6.notes-cn.example/third/template"
        ServiceRegion.StageCN6 -> "https://stage-7.notes-cn.example/third/template"
        ServiceRegion.StageCN7 -> "https://stage-8.notes-cn.example/third/template"
        ServiceRegion.StageCN8 -> "https://stage-9.notes-cn.example/third/template"
        ServiceRegion.StageCN9 -> "https://stage-10.notes-cn.example/third/template"
        ServiceRegion.StageCN10 -> "https://stage-11.notes-cn.example/third/template"
        else -> "https://cn-template.svc.app.notes-cn.example"
    }

    /**
     * True for every StageCN region; any region without a branch gives false.
     */
    fun isStage() = when (ServiceRegionResolver.resolve(account.environment)) {
        // A region added to getServiceUrl needs a matching branch here, or it counts as non-stage.
        ServiceRegion.Prod -> false
        ServiceRegion.ProdCN -> false
        ServiceRegion.ProdChina -> false
        ServiceRegion.StageCN -> true
        ServiceRegion.StageCN0 -> true
        ServiceRegion.StageCN1 -> true
        ServiceRegion.StageCN2 -> true
        ServiceRegion.StageCN3 -> true
        ServiceRegion.StageCN4 -> true
        ServiceRegion.StageCN5 -> true
        ServiceRegion.StageCN6 -> true
        ServiceRegion.StageCN7 -> true
        ServiceRegion.StageCN8 -> true
        ServiceRegion.StageCN9 -> true
        ServiceRegion.StageCN10 -> true
        else -> false
    }
}
