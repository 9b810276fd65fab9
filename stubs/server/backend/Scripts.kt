// Stand-in for the app's PHP backend: what each AndroidScripts/*.php script does, keyed by its file name.
package backend

import java.text.SimpleDateFormat
import java.util.Date

typealias Params = Map<String, String>

private const val OK = "Success"
private const val ERR = "Error"
private val WORK = arrayOf("id", "topic", "description", "deadline_date", "deadline_time", "image", "priority",
    "status", "comp_time", "comp_date", "remarks_admin", "remarks_staff", "staff")
private val ENQUIRY = arrayOf("id", "name", "fname", "address", "pincode", "mobile", "email", "category", "course",
    "staff", "enquiry_date", "converted", "convert_date")

private fun today() = SimpleDateFormat("dd-MM-yyyy").format(Date())
private fun now() = SimpleDateFormat("HH:mm").format(Date())
private fun Params.v(key: String) = this[key]?.trim() ?: ""
private fun Params.rights() = v("rights").toIntOrNull() ?: 0
private fun staff() = Store.t("staff")
private fun named(table: String, name: String) = Store.t(table).firstOrNull { it.s("name").equals(name.trim(), true) }

/** Each script gets the merged query and form parameters and returns a String (text/plain) or JSON data. */
object Scripts {
    private val scripts = HashMap<String, (Params) -> Any>()

    /** Registers a script; a missing or blank required parameter answers "Error". */
    private fun on(name: String, vararg required: String, body: (Params) -> Any) {
        scripts[name] = { p -> if (required.any { p[it].isNullOrBlank() }) ERR else body(p) }
    }

    fun run(name: String, p: Params): Any? = scripts[name]?.let { synchronized(Store) { it(p) } }

    private fun signIn(row: Row?, password: String?, vararg keys: String): Any = when {
        row == null -> "No User Found"
        row.s("password") != password -> "Password or Username is Incorrect"
        else -> row.pick(*keys)
    }

    /** The app sends the status it shows; the new status is the other one. */
    private fun flip(table: String, p: Params): String {
        val row = Store.find(table, p["id"]) ?: return ERR
        row["status"] = if (p.v("status") == "1") 0 else 1
        return OK
    }

    private fun addStaff(p: Params, department: String, designation: String) = Store.insert("staff",
        "name" to p.v("name"), "email" to p.v("email"), "phone" to p.v("mobile"), "password" to p.v("mobile"),
        "status" to 1, "department" to department, "designation" to designation, "enquiry_rights" to p.rights(), "token" to "")

    private fun assign(p: Params): String {
        val name = p.v("staff")
        val who = staff().firstOrNull { it.s("name") == name && it.s("department") == p.v("dep") }
            ?: staff().firstOrNull { it.s("name") == name } ?: return ERR
        val type = p.v("type").ifEmpty { "IMAGE" }
        val sent = p.v("image").ifEmpty { "NA" }
        val image = if (sent == "NA" || type != "IMAGE") sent else Store.write("work", Store.decode(sent) ?: return ERR)
        Store.insert("works", "topic" to p.v("topic"), "description" to p.v("desc"), "deadline_date" to p.v("dd"),
            "deadline_time" to p.v("dt"), "image" to image, "priority" to (p.v("priority").toIntOrNull() ?: 3),
            "status" to 0, "comp_time" to "", "comp_date" to "", "remarks_admin" to "", "remarks_staff" to "",
            "staff" to who.s("name"), "staff_id" to who["id"], "department" to p.v("dep").ifEmpty { who.s("department") },
            "from" to p.v("from"), "type" to type, "assigned_date" to today())
        return OK
    }

    private fun works(filter: (Row) -> Boolean) = Store.t("works").filter(filter).map { it.pick(*WORK) }

    init {
        on("signin.php", "staffid", "password") { p ->
            signIn(Store.find("staff", p["staffid"]), p["password"], "status", "staff_id=id", "enquiry_rights", "department")
        }
        on("signinadmin.php", "emailid", "password") { p ->
            signIn(Store.t("admins").firstOrNull { it.s("email").equals(p.v("emailid"), true) }, p["password"],
                "status", "email", "role", "enquiry_rights", "name", "contact", "pic", "staff_id")
        }
        on("fetchprofile.php", "staffid") { p ->
            Store.find("staff", p["staffid"])?.pick("name", "email", "phone", "staff_id=id", "designation", "department") ?: ERR
        }
        on("fetchprofileadmin.php", "email") { p ->
            Store.t("admins").firstOrNull { it.s("email").equals(p.v("email"), true) }
                ?.pick("name", "email", "contact", "role", "pic", "enquiry_rights", "status", "staff_id") ?: ERR
        }

        on("adddepartment.php", "name") { p -> Store.insert("departments", "name" to p.v("name"), "status" to 1); OK }
        on("fetchdepartments.php") { Store.t("departments").map { it.pick("id", "name", "status") } }
        on("updatedepartment.php", "id", "status") { p -> flip("departments", p) }

        on("addsubadmin.php", "name", "mobile", "email", "department") { p ->
            val dep = named("departments", p.v("department"))?.s("name") ?: return@on ERR
            val own = addStaff(p, dep, "Sub Admin")
            Store.insert("admins", "name" to p.v("name"), "email" to p.v("email"), "password" to p.v("mobile"),
                "contact" to p.v("mobile"), "role" to dep, "enquiry_rights" to p.rights(), "status" to 1,
                "pic" to "NA", "staff_id" to own["id"])
            OK
        }
        on("fetchsubadmin.php") { Store.t("admins").filter { it.s("role") != "MASTER" }.map { it.pick("id", "name", "email", "status") } }
        on("updateadmin.php", "id", "status") { p -> flip("admins", p) }

        on("addstaff.php", "name", "mobile", "email", "department") { p ->
            val dep = named("departments", p.v("department"))?.s("name") ?: return@on ERR
            addStaff(p, dep, p.v("des")); OK
        }
        on("fetchstaffs.php", "role") { p ->
            staff().filter { p.v("role") == "MASTER" || it.s("department") == p.v("role") }
                .map { it.pick("id", "name", "email", "phone", "status", "department", "designation") }
        }
        on("updatestaff.php", "id", "status") { p -> flip("staff", p) }
        on("updatepassword.php", "staffid", "pass") { p ->
            Store.find("staff", p["staffid"])?.let { it["password"] = p["pass"]; OK } ?: ERR
        }
        on("updatetoken.php", "oid", "pid") { p ->
            Store.find("staff", p["pid"])?.let { it["token"] = p.v("oid"); OK } ?: ERR
        }

        on("assignwork1.php", "topic", "staff") { p -> assign(p) }
        on("assignwork.php", "topic", "staff") { p -> assign(p - "type") }
        on("fetchwork.php", "role") { p -> works { p.v("role") == "MASTER" || it.s("department") == p.v("role") } }
        on("fetchworkasstaff.php", "staffid") { p -> works { it.s("staff_id") == p.v("staffid") } }
        on("fetchpendingwork.php", "staffid") { p -> works { it.s("staff_id") == p.v("staffid") && it.int("status") in listOf(0, 2) } }
        on("fetchcompletework.php", "staffid") { p -> works { it.s("staff_id") == p.v("staffid") && it.int("status") == 1 } }
        on("updatestatus.php", "id") { p ->
            Store.find("works", p["id"])?.let {
                it.putAll(mapOf("status" to 2, "remarks_staff" to p.v("remarks"), "comp_date" to today(), "comp_time" to now())); OK
            } ?: ERR
        }

        on("addcategory.php", "name") { p -> Store.insert("categories", "name" to p.v("name")); OK }
        on("fetchcategories.php") { Store.t("categories").map { it.pick("id", "name") } }
        on("addcourse.php", "name", "cat") { p ->
            val cat = (named("categories", p.v("cat")) ?: Store.find("categories", p["cat"]))?.s("name") ?: return@on ERR
            Store.insert("courses", "name" to p.v("name"), "category" to cat); OK
        }
        on("fetchcourses.php", "course") { p ->
            val cat = p.v("course")
            val id = Store.find("categories", cat)?.s("name")
            Store.t("courses").filter { cat == "Empty" || it.s("category").equals(cat, true) || it.s("category") == id }
                .map { it.pick("id", "name", "category") }
        }

        on("createenquiry.php", "name", "phone", "staffid") { p ->
            val who = Store.find("staff", p["staffid"]) ?: return@on ERR
            Store.insert("enquiries", "name" to p.v("name"), "fname" to p.v("fname"), "address" to p.v("address"),
                "pincode" to p.v("pincode"), "mobile" to p.v("phone"), "email" to p.v("email"), "category" to p.v("category"),
                "course" to p.v("course"), "staff" to who.s("name"), "staff_id" to who["id"], "enquiry_date" to today(),
                "converted" to 0, "convert_date" to "", "enroll" to "")
            OK
        }
        on("fetchenquiries.php") { Store.t("enquiries").map { it.pick(*ENQUIRY) } }
        on("fetchadmissions.php") { Store.t("enquiries").filter { it.int("converted") == 1 }.map { it.pick(*ENQUIRY) } }
        on("updateenquiry.php", "id", "enroll") { p ->
            Store.find("enquiries", p["id"])?.let {
                it.putAll(mapOf("converted" to 1, "convert_date" to today(), "enroll" to p.v("enroll"))); OK
            } ?: ERR
        }

        on("uploadmedia.php") { p ->
            val sent = (1..5).map { p.v("images$it") }.filter { it.isNotEmpty() && it != "NA" }
            if (sent.isEmpty()) return@on ERR
            val images = sent.map { Store.decode(it) ?: return@on ERR }
            images.forEach {
                Store.insert("media", "staff" to (p.v("staff").toIntOrNull() ?: p.v("staff")), "department" to p.v("department"),
                    "location" to p.v("location"), "filetype" to p.v("filetype").ifEmpty { "IMAGE" },
                    "file" to Store.write("media", it), "upload_date" to today(), "upload_time" to now())
            }
            OK
        }
    }
}
