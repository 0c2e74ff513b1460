package app.daltaria.cheediship

import androidx.appcompat.app.AppCompatActivity
import ru.addons.guns.R

/**
 * Hosts the navigation graph, which opens at LibraryFragment.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main)
