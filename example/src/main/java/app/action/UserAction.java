/*
 * Web controller with two endpoints: a user list page rendered by the users view, and a multipart
 * upload whose content is echoed back as plain text.
 */
package app.action;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import app.service.UserService;
import sdp.core.annotations.Page;
import sdp.core.form.BaseForm;

@Controller
public class UserAction {

	@Resource
	private UserService userService;

	/**
	 * The rows returned by queryUsers are not kept here, and form is the only attribute this
	 * method puts in the model.
	 */
	@Page("userService")
	@GetMapping("/users")
	public String list(BaseForm form, Model model) {
		userService.queryUsers();
		model.addAttribute("form", form);
		return "users";
	}

	@PostMapping("/upload")
	@ResponseBody
	public String upload(@RequestParam("file") MultipartFile file) throws Exception {
		// Replies with the original file name, a colon and the whole content decoded as UTF-8, so
		// a file a.txt holding hello gives a.txt:hello.
		return file.getOriginalFilename() + ":" + new String(file.getBytes(), "UTF-8");
	}
}
