package com.evernote.ui.workspace.detail

/**
 * The workspace screen's subcomponent: the account component hands out its builder, and the built
 * subcomponent injects the fragment.
 */
interface WorkspaceDetailComponent {
    fun newWorkspaceDetailBuilder(): Builder
    fun injectWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment)

    interface Builder {
        fun setWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment): Builder
        fun build(): WorkspaceDetailComponent
    }
}
