package app.account.resolve

/** An account's entry in the component registry: the component that the account's features use. */
interface AccountEntry
