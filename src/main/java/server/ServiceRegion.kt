package server

/** The service deployments that an account can be served from. */
enum class ServiceRegion {
    Prod, ProdCN, ProdChina,
    StageCN, StageCN0, StageCN1, StageCN2, StageCN3, StageCN4, StageCN5, StageCN6, StageCN7, StageCN8, StageCN9, StageCN10
}
